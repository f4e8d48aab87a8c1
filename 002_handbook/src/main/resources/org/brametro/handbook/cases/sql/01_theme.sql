-- Sample database of the Cases theme: dictionaries, isotopes, cases (level 1), calculations (level 2).
-- Oracle-style DDL; runs on H2 in Oracle mode. Statements end with ';' at the end of a line.
-- Rows are inserted in the column order of their tables.

-- Dictionaries: one row per dictionary; the schema's dict ids are dic_elements.dic_id=N
CREATE TABLE dictionaries (
  dic_id    NUMBER(10)    NOT NULL PRIMARY KEY,
  dic_name  VARCHAR2(30)  NOT NULL UNIQUE,
  label     VARCHAR2(100) NOT NULL
);

-- Dictionary entries; element_id is unique over all dictionaries
CREATE TABLE dic_elements (
  element_id NUMBER(10)    NOT NULL PRIMARY KEY,
  dic_id     NUMBER(10)    NOT NULL REFERENCES dictionaries (dic_id),
  code       VARCHAR2(30)  NOT NULL,
  label      VARCHAR2(200) NOT NULL
);
CREATE SEQUENCE dic_elements_seq START WITH 1000;

-- Parent links of the dictionaries that are trees (codenames, libraries); an entry may have several parents
CREATE TABLE dic_tree (
  element_id NUMBER(10) NOT NULL REFERENCES dic_elements (element_id),
  parent_id  NUMBER(10) NOT NULL REFERENCES dic_elements (element_id),
  PRIMARY KEY (element_id, parent_id)
);

-- Isotopes (label as U235, Am242m): element_id is the atomic number Z, mass_state 0 for the ground state
CREATE TABLE isotopes (
  isotope_id     NUMBER(10)   NOT NULL PRIMARY KEY,
  label          VARCHAR2(20) NOT NULL UNIQUE,
  element_id     NUMBER(3)    NOT NULL,
  element_symbol VARCHAR2(3)  NOT NULL,
  nucleons       NUMBER(3)    NOT NULL,
  mass_state     NUMBER(1)    DEFAULT 0 NOT NULL
);
CREATE SEQUENCE isotopes_seq START WITH 100;

-- Level 1: benchmark cases with their measured (experimental) value
CREATE TABLE cases (
  case_id          NUMBER(10)    NOT NULL PRIMARY KEY,
  case_code        VARCHAR2(40)  NOT NULL UNIQUE,
  title            VARCHAR2(200) NOT NULL,
  facility         VARCHAR2(100),
  spectrum         VARCHAR2(4)   NOT NULL,   -- THER, INTE, FAST, MIXD
  features         VARCHAR2(10),             -- letters: R reflected, M moderated, L lattice, S solution, H heterogeneous
  evaluator_id     NUMBER(10)    REFERENCES dic_elements (element_id),
  fissile_isotope  VARCHAR2(20)  REFERENCES isotopes (label),
  enrichment       NUMBER(8,6),              -- fraction, 1 = 100%
  temperature      NUMBER(8,2),              -- K
  fissile_mass     NUMBER(12,4),
  fissile_mass_unit VARCHAR2(10),            -- kg or g
  year_from        TIMESTAMP,                -- experiment period (min/max pair, either may be null)
  year_to          TIMESTAMP,
  exp_value        NUMBER(10,6)  NOT NULL,   -- measured k-eff
  exp_uncertainty  NUMBER(10,6),             -- absolute, 1 sigma
  approved         NUMBER(1)     DEFAULT 0 NOT NULL,
  picture_key      VARCHAR2(100)             -- picture file name (case code + extension) for the files service, null when none
);
CREATE SEQUENCE cases_seq START WITH 1000;

-- Tags of the cases (side table)
CREATE TABLE case_tags (
  case_id NUMBER(10)   NOT NULL REFERENCES cases (case_id),
  tag     VARCHAR2(40) NOT NULL,
  PRIMARY KEY (case_id, tag)
);

-- Level 2: calculations of a case by a code with a data library
CREATE TABLE calculations (
  case_id          NUMBER(10)   NOT NULL REFERENCES cases (case_id),
  calc_id          NUMBER(10)   NOT NULL,
  code_id          NUMBER(10)   NOT NULL REFERENCES dic_elements (element_id),
  lib_id           NUMBER(10)   NOT NULL REFERENCES dic_elements (element_id),
  calc_value       NUMBER(10,6) NOT NULL,  -- calculated k-eff
  calc_uncertainty NUMBER(10,6),           -- absolute, 1 sigma
  bias_pcm         NUMBER(10,1),           -- (C-E)/E in pcm
  calc_comment     VARCHAR2(200),
  PRIMARY KEY (case_id, calc_id)
);
CREATE SEQUENCE calculations_seq START WITH 1000;

INSERT INTO dictionaries VALUES (1, 'codename', 'Codenames');
INSERT INTO dictionaries VALUES (2, 'library', 'Data Libraries');
INSERT INTO dictionaries VALUES (3, 'evaluator', 'Evaluators');
INSERT INTO dictionaries VALUES (4, 'type_set', 'Uncertainties Types Sets');
INSERT INTO dictionaries VALUES (5, 'region_set', 'Uncertainties Regions Sets');
INSERT INTO dic_elements VALUES (100, 1, 'ALL', 'All codes');
INSERT INTO dic_elements VALUES (101, 1, 'MC', 'Monte Carlo codes');
INSERT INTO dic_elements VALUES (102, 1, 'DET', 'Deterministic codes');
INSERT INTO dic_elements VALUES (110, 1, 'MCK2', 'MCK 2.7');
INSERT INTO dic_elements VALUES (111, 1, 'MCK3', 'MCK 3.1');
INSERT INTO dic_elements VALUES (112, 1, 'SERP', 'Serpa 2');
INSERT INTO dic_elements VALUES (120, 1, 'SNT', 'SN-Tran 4');
INSERT INTO dic_elements VALUES (121, 1, 'DIF3', 'Diff-3D');
INSERT INTO dic_elements VALUES (200, 2, 'ALL', 'All libraries');
INSERT INTO dic_elements VALUES (201, 2, 'NDL', 'NDL family');
INSERT INTO dic_elements VALUES (202, 2, 'JXL', 'JXL family');
INSERT INTO dic_elements VALUES (210, 2, 'NDL7', 'NDL-7.0');
INSERT INTO dic_elements VALUES (211, 2, 'NDL8', 'NDL-8.0');
INSERT INTO dic_elements VALUES (212, 2, 'JXL4', 'JXL-4.0');
INSERT INTO dic_elements VALUES (213, 2, 'JXL5', 'JXL-5.1');
INSERT INTO dic_elements VALUES (301, 3, 'AMA', 'A. Martin');
INSERT INTO dic_elements VALUES (302, 3, 'BOK', 'B. Okafor');
INSERT INTO dic_elements VALUES (303, 3, 'CLI', 'C. Lindqvist');
INSERT INTO dic_elements VALUES (304, 3, 'DTA', 'D. Tanaka');
INSERT INTO dic_elements VALUES (401, 4, 'BASIC', 'Basic types');
INSERT INTO dic_elements VALUES (402, 4, 'DETAIL', 'Detailed types');
INSERT INTO dic_elements VALUES (501, 5, 'CORE_REF', 'Core / reflector');
INSERT INTO dic_elements VALUES (502, 5, 'ZONES', 'Per zone');
INSERT INTO dic_tree VALUES (101, 100);
INSERT INTO dic_tree VALUES (102, 100);
INSERT INTO dic_tree VALUES (110, 101);
INSERT INTO dic_tree VALUES (111, 101);
INSERT INTO dic_tree VALUES (112, 101);
INSERT INTO dic_tree VALUES (120, 102);
INSERT INTO dic_tree VALUES (121, 102);
INSERT INTO dic_tree VALUES (201, 200);
INSERT INTO dic_tree VALUES (202, 200);
INSERT INTO dic_tree VALUES (210, 201);
INSERT INTO dic_tree VALUES (211, 201);
INSERT INTO dic_tree VALUES (212, 202);
INSERT INTO dic_tree VALUES (213, 202);
INSERT INTO isotopes VALUES (1, 'H1', 1, 'H', 1, 0);
INSERT INTO isotopes VALUES (2, 'B10', 5, 'B', 10, 0);
INSERT INTO isotopes VALUES (3, 'U233', 92, 'U', 233, 0);
INSERT INTO isotopes VALUES (4, 'U235', 92, 'U', 235, 0);
INSERT INTO isotopes VALUES (5, 'U238', 92, 'U', 238, 0);
INSERT INTO isotopes VALUES (6, 'Pu239', 94, 'Pu', 239, 0);
INSERT INTO isotopes VALUES (7, 'Pu241', 94, 'Pu', 241, 0);
INSERT INTO isotopes VALUES (8, 'Am242m', 95, 'Am', 242, 1);
INSERT INTO cases VALUES (1, 'LEU-LAT-001', 'Low-enriched uranium lattice, configuration 1', 'Lattice Rig', 'THER', 'RML', 302, 'U235', 0.039600, 293.15, 3.6590, 'kg', TIMESTAMP '1996-01-01 00:00:00', TIMESTAMP '1996-12-31 00:00:00', 0.99829, 0.00110, 1, 'LEU-LAT-001.png');
INSERT INTO case_tags VALUES (1, 'benchmark');
INSERT INTO case_tags VALUES (1, 'polyethylene');
INSERT INTO cases VALUES (2, 'LEU-LAT-002', 'Low-enriched uranium lattice, configuration 2', 'Lattice Rig', 'THER', 'RML', 303, 'U235', 0.034700, 293.15, 4.9350, 'kg', TIMESTAMP '1967-01-01 00:00:00', TIMESTAMP '1971-12-31 00:00:00', 0.99882, 0.00510, 1, NULL);
INSERT INTO case_tags VALUES (2, 'benchmark');
INSERT INTO case_tags VALUES (2, 'water');
INSERT INTO cases VALUES (3, 'LEU-LAT-003', 'Low-enriched uranium lattice, configuration 3', 'Lattice Rig', 'THER', 'RML', 304, 'U235', 0.067600, 573.00, 56.9040, 'kg', TIMESTAMP '1998-01-01 00:00:00', TIMESTAMP '2002-12-31 00:00:00', 0.99857, 0.00588, 0, NULL);
INSERT INTO case_tags VALUES (3, 'benchmark');
INSERT INTO case_tags VALUES (3, 'water');
INSERT INTO cases VALUES (4, 'LEU-LAT-004', 'Low-enriched uranium lattice, configuration 4', 'Lattice Rig', 'THER', 'RML', 301, 'U235', 0.050000, 293.15, 1469.4000, 'g', TIMESTAMP '1969-01-01 00:00:00', TIMESTAMP '1973-12-31 00:00:00', 0.99778, 0.00504, 1, NULL);
INSERT INTO case_tags VALUES (4, 'benchmark');
INSERT INTO case_tags VALUES (4, 'graphite');
INSERT INTO cases VALUES (5, 'LEU-LAT-005', 'Low-enriched uranium lattice, configuration 5', 'Lattice Rig', 'THER', 'RML', 302, 'U235', 0.029600, 330.00, 22.8460, 'kg', TIMESTAMP '1997-01-01 00:00:00', TIMESTAMP '1997-12-31 00:00:00', 1.00008, 0.00402, 1, 'LEU-LAT-005.png');
INSERT INTO case_tags VALUES (5, 'concrete');
INSERT INTO cases VALUES (6, 'HEU-MET-001', 'Highly enriched uranium metal sphere, configuration 1', 'Fast Assembly', 'FAST', 'R', 303, 'U235', 0.923800, 300.00, 28.3640, 'kg', TIMESTAMP '1991-01-01 00:00:00', TIMESTAMP '1993-12-31 00:00:00', 0.99770, 0.00493, 0, NULL);
INSERT INTO case_tags VALUES (6, 'benchmark');
INSERT INTO case_tags VALUES (6, 'graphite');
INSERT INTO cases VALUES (7, 'HEU-MET-002', 'Highly enriched uranium metal sphere, configuration 2', 'Fast Assembly', 'FAST', 'R', 304, 'U235', 0.902900, 294.00, 52.6080, 'kg', TIMESTAMP '2008-01-01 00:00:00', TIMESTAMP '2011-12-31 00:00:00', 0.99759, 0.00590, 1, NULL);
INSERT INTO case_tags VALUES (7, 'benchmark');
INSERT INTO case_tags VALUES (7, 'sub-critical');
INSERT INTO case_tags VALUES (7, 'water');
INSERT INTO cases VALUES (8, 'HEU-MET-003', 'Highly enriched uranium metal sphere, configuration 3', 'Fast Assembly', 'FAST', 'R', 301, 'U235', 0.917900, 293.15, 9.7970, 'kg', TIMESTAMP '1993-01-01 00:00:00', TIMESTAMP '1996-12-31 00:00:00', 0.99535, 0.00427, 1, NULL);
INSERT INTO case_tags VALUES (8, 'benchmark');
INSERT INTO case_tags VALUES (8, 'polyethylene');
INSERT INTO cases VALUES (9, 'HEU-MET-004', 'Highly enriched uranium metal sphere, configuration 4', 'Fast Assembly', 'FAST', 'R', 302, 'U235', 0.920100, 294.00, NULL, NULL, TIMESTAMP '1993-01-01 00:00:00', TIMESTAMP '1997-12-31 00:00:00', 1.00217, 0.00116, 0, 'HEU-MET-004.png');
INSERT INTO case_tags VALUES (9, 'benchmark');
INSERT INTO case_tags VALUES (9, 'water');
INSERT INTO cases VALUES (10, 'HEU-MET-005', 'Highly enriched uranium metal sphere, configuration 5', 'Fast Assembly', 'FAST', 'R', NULL, 'U235', 0.933100, 300.00, 4.6480, 'kg', TIMESTAMP '2008-01-01 00:00:00', TIMESTAMP '2010-12-31 00:00:00', 1.00082, 0.00596, 1, NULL);
INSERT INTO case_tags VALUES (10, 'concrete');
INSERT INTO cases VALUES (11, 'PU-SOL-001', 'Plutonium nitrate solution, configuration 1', 'Solution Facility', 'THER', 'MS', 304, 'Pu239', NULL, 294.00, 53.3130, 'kg', TIMESTAMP '1984-01-01 00:00:00', NULL, 1.00347, 0.00265, 1, NULL);
INSERT INTO case_tags VALUES (11, 'benchmark');
INSERT INTO cases VALUES (12, 'PU-SOL-002', 'Plutonium nitrate solution, configuration 2', 'Solution Facility', 'THER', 'MS', 301, 'Pu239', NULL, 330.00, 718.8000, 'g', TIMESTAMP '1980-01-01 00:00:00', TIMESTAMP '1981-12-31 00:00:00', 1.00165, NULL, 0, NULL);
INSERT INTO case_tags VALUES (12, 'benchmark');
INSERT INTO cases VALUES (13, 'PU-SOL-003', 'Plutonium nitrate solution, configuration 3', 'Solution Facility', 'THER', 'MS', 302, 'Pu239', NULL, 300.00, 52.3880, 'kg', NULL, TIMESTAMP '1968-12-31 00:00:00', 0.99904, 0.00366, 1, 'PU-SOL-003.png');
INSERT INTO case_tags VALUES (13, 'benchmark');
INSERT INTO cases VALUES (14, 'PU-SOL-004', 'Plutonium nitrate solution, configuration 4', NULL, 'THER', 'MS', 303, 'Pu239', NULL, 293.15, 51.9480, 'kg', TIMESTAMP '1979-01-01 00:00:00', TIMESTAMP '1982-12-31 00:00:00', 1.00388, 0.00435, 1, NULL);
INSERT INTO case_tags VALUES (14, 'benchmark');
INSERT INTO case_tags VALUES (14, 'sub-critical');
INSERT INTO cases VALUES (15, 'PU-SOL-005', 'Plutonium nitrate solution, configuration 5', 'Solution Facility', 'THER', 'MS', 304, 'Pu239', NULL, 300.00, 9.7350, 'kg', TIMESTAMP '1973-01-01 00:00:00', TIMESTAMP '1974-12-31 00:00:00', 0.99709, 0.00201, 0, NULL);
INSERT INTO cases VALUES (16, 'U233-SOL-001', 'Uranium-233 solution, configuration 1', 'Solution Facility', 'THER', 'MRS', 301, 'U233', NULL, 300.00, 11.5950, 'kg', TIMESTAMP '1980-01-01 00:00:00', TIMESTAMP '1980-12-31 00:00:00', 0.99631, 0.00358, 1, NULL);
INSERT INTO case_tags VALUES (16, 'benchmark');
INSERT INTO case_tags VALUES (16, 'polyethylene');
INSERT INTO cases VALUES (17, 'U233-SOL-002', 'Uranium-233 solution, configuration 2', 'Solution Facility', 'THER', 'MRS', 302, 'U233', NULL, 330.00, 8.2290, 'kg', TIMESTAMP '1994-01-01 00:00:00', TIMESTAMP '1998-12-31 00:00:00', 1.00089, 0.00465, 1, 'U233-SOL-002.png');
INSERT INTO case_tags VALUES (17, 'benchmark');
INSERT INTO case_tags VALUES (17, 'concrete');
INSERT INTO cases VALUES (18, 'U233-SOL-003', 'Uranium-233 solution, configuration 3', 'Solution Facility', 'THER', 'MRS', 303, 'U233', NULL, 573.00, NULL, NULL, TIMESTAMP '1987-01-01 00:00:00', TIMESTAMP '1990-12-31 00:00:00', 0.99593, 0.00410, 0, NULL);
INSERT INTO case_tags VALUES (18, 'benchmark');
INSERT INTO case_tags VALUES (18, 'water');
INSERT INTO cases VALUES (19, 'U233-SOL-004', 'Uranium-233 solution, configuration 4', 'Solution Facility', 'THER', 'MRS', 304, 'U233', NULL, 293.15, 2037.1000, 'g', TIMESTAMP '1972-01-01 00:00:00', TIMESTAMP '1972-12-31 00:00:00', 0.99806, 0.00107, 1, NULL);
INSERT INTO case_tags VALUES (19, 'benchmark');
INSERT INTO case_tags VALUES (19, 'water');
INSERT INTO cases VALUES (20, 'U233-SOL-005', 'Uranium-233 solution, configuration 5', 'Solution Facility', 'THER', 'MRS', NULL, 'U233', NULL, 330.00, 1092.9000, 'g', TIMESTAMP '1985-01-01 00:00:00', TIMESTAMP '1989-12-31 00:00:00', 0.99523, 0.00535, 1, NULL);
INSERT INTO case_tags VALUES (20, 'polyethylene');
INSERT INTO cases VALUES (21, 'MIX-LAT-001', 'Mixed oxide lattice, configuration 1', 'Critical Assembly A', 'MIXD', 'RMLH', 302, 'Pu239', 0.055000, 573.00, 3257.0000, 'g', TIMESTAMP '1985-01-01 00:00:00', TIMESTAMP '1988-12-31 00:00:00', 0.99611, 0.00521, 0, 'MIX-LAT-001.png');
INSERT INTO case_tags VALUES (21, 'benchmark');
INSERT INTO case_tags VALUES (21, 'concrete');
INSERT INTO case_tags VALUES (21, 'sub-critical');
INSERT INTO cases VALUES (22, 'MIX-LAT-002', 'Mixed oxide lattice, configuration 2', 'Critical Assembly A', 'MIXD', 'RMLH', 303, 'Pu239', 0.059200, 294.00, 1099.3000, 'g', TIMESTAMP '1983-01-01 00:00:00', NULL, 0.99931, 0.00440, 1, NULL);
INSERT INTO case_tags VALUES (22, 'benchmark');
INSERT INTO case_tags VALUES (22, 'polyethylene');
INSERT INTO cases VALUES (23, 'MIX-LAT-003', 'Mixed oxide lattice, configuration 3', 'Critical Assembly A', 'MIXD', 'RMLH', 304, 'Pu239', 0.040900, 330.00, 41.6520, 'kg', TIMESTAMP '1963-01-01 00:00:00', TIMESTAMP '1967-12-31 00:00:00', 0.99768, 0.00414, 1, NULL);
INSERT INTO case_tags VALUES (23, 'benchmark');
INSERT INTO case_tags VALUES (23, 'water');
INSERT INTO cases VALUES (24, 'MIX-LAT-004', 'Mixed oxide lattice, configuration 4', 'Critical Assembly A', 'MIXD', 'RMLH', 301, 'Pu239', 0.067800, 294.00, 54.5690, 'kg', TIMESTAMP '1984-01-01 00:00:00', TIMESTAMP '1985-12-31 00:00:00', 0.99979, NULL, 0, NULL);
INSERT INTO case_tags VALUES (24, 'benchmark');
INSERT INTO case_tags VALUES (24, 'polyethylene');
INSERT INTO cases VALUES (25, 'MIX-LAT-005', 'Mixed oxide lattice, configuration 5', 'Critical Assembly A', 'MIXD', 'RMLH', 302, 'Pu239', 0.053200, 293.15, 47.4730, 'kg', TIMESTAMP '1974-01-01 00:00:00', TIMESTAMP '1975-12-31 00:00:00', 1.00236, 0.00465, 1, 'MIX-LAT-005.png');
INSERT INTO case_tags VALUES (25, 'graphite');
INSERT INTO cases VALUES (26, 'IEU-MET-001', 'Intermediate-enriched uranium metal, configuration 1', 'Critical Assembly B', 'INTE', 'RH', 303, 'U235', 0.360000, 300.00, 2.5160, 'kg', NULL, TIMESTAMP '1965-12-31 00:00:00', 0.99925, 0.00181, 1, NULL);
INSERT INTO case_tags VALUES (26, 'benchmark');
INSERT INTO case_tags VALUES (26, 'polyethylene');
INSERT INTO cases VALUES (27, 'IEU-MET-002', 'Intermediate-enriched uranium metal, configuration 2', 'Critical Assembly B', 'INTE', 'RH', 304, 'U235', 0.587000, 300.00, NULL, NULL, TIMESTAMP '1984-01-01 00:00:00', TIMESTAMP '1986-12-31 00:00:00', 0.99572, 0.00133, 0, NULL);
INSERT INTO case_tags VALUES (27, 'benchmark');
INSERT INTO case_tags VALUES (27, 'concrete');
INSERT INTO cases VALUES (28, 'IEU-MET-003', 'Intermediate-enriched uranium metal, configuration 3', NULL, 'INTE', 'RH', 301, 'U235', 0.359000, 293.15, 59.1270, 'kg', TIMESTAMP '2001-01-01 00:00:00', TIMESTAMP '2001-12-31 00:00:00', 0.99932, 0.00420, 1, NULL);
INSERT INTO case_tags VALUES (28, 'benchmark');
INSERT INTO case_tags VALUES (28, 'sub-critical');
INSERT INTO case_tags VALUES (28, 'water');
INSERT INTO cases VALUES (29, 'IEU-MET-004', 'Intermediate-enriched uranium metal, configuration 4', 'Critical Assembly B', 'INTE', 'RH', 302, 'U235', 0.550400, 293.15, 47.1120, 'kg', TIMESTAMP '1974-01-01 00:00:00', TIMESTAMP '1977-12-31 00:00:00', 1.00300, 0.00306, 1, 'IEU-MET-004.png');
INSERT INTO case_tags VALUES (29, 'benchmark');
INSERT INTO case_tags VALUES (29, 'steel');
INSERT INTO cases VALUES (30, 'IEU-MET-005', 'Intermediate-enriched uranium metal, configuration 5', 'Critical Assembly B', 'INTE', 'RH', NULL, 'U235', 0.326000, 573.00, 24.5620, 'kg', TIMESTAMP '1967-01-01 00:00:00', TIMESTAMP '1968-12-31 00:00:00', 0.99653, 0.00146, 0, NULL);
INSERT INTO case_tags VALUES (30, 'graphite');
INSERT INTO calculations VALUES (1, 1, 121, 212, 1.00482, 0.00197, 654.1, 'homogenised');
INSERT INTO calculations VALUES (1, 2, 120, 210, 1.00423, 0.00057, 595.0, 'simplified model');
INSERT INTO calculations VALUES (1, 3, 112, 213, 1.00738, 0.00030, 910.6, NULL);
INSERT INTO calculations VALUES (2, 1, 110, 211, 0.99978, 0.00020, 96.1, 'simplified model');
INSERT INTO calculations VALUES (2, 2, 112, 212, 1.00208, 0.00014, 326.4, 'homogenised');
INSERT INTO calculations VALUES (2, 3, 112, 213, 0.99838, 0.00023, -44.1, NULL);
INSERT INTO calculations VALUES (2, 4, 121, 212, 1.00112, 0.00123, 230.3, 'simplified model');
INSERT INTO calculations VALUES (3, 1, 110, 210, 0.99504, 0.00017, -353.5, 'detailed model');
INSERT INTO calculations VALUES (3, 2, 112, 213, 0.99673, 0.00023, -184.3, NULL);
INSERT INTO calculations VALUES (4, 1, 111, 211, 0.99153, 0.00023, -626.4, 'reference model');
INSERT INTO calculations VALUES (4, 2, 112, 212, 1.00459, 0.00026, 682.5, 'simplified model');
INSERT INTO calculations VALUES (4, 3, 110, 211, 0.99283, 0.00011, -496.1, NULL);
INSERT INTO calculations VALUES (5, 1, 121, 212, 0.99875, 0.00118, -133.0, 'detailed model');
INSERT INTO calculations VALUES (5, 2, 112, 212, 1.00085, 0.00032, 77.0, 'reference model');
INSERT INTO calculations VALUES (5, 3, 112, 213, 1.00310, 0.00012, 302.0, NULL);
INSERT INTO calculations VALUES (5, 4, 110, 210, 0.99916, 0.00006, -92.0, 'reference model');
INSERT INTO calculations VALUES (6, 1, 121, 212, 1.00802, NULL, 1034.4, 'homogenised');
INSERT INTO calculations VALUES (6, 2, 112, 212, 1.00117, 0.00026, 347.8, NULL);
INSERT INTO calculations VALUES (7, 1, 111, 213, 0.99488, 0.00022, -271.7, 'simplified model');
INSERT INTO calculations VALUES (7, 2, 112, 213, 1.00104, 0.00029, 345.8, 'homogenised');
INSERT INTO calculations VALUES (7, 3, 111, 211, 1.00505, 0.00012, 747.8, NULL);
INSERT INTO calculations VALUES (8, 1, 121, 212, 0.99342, 0.00097, -193.9, 'homogenised');
INSERT INTO calculations VALUES (8, 2, 110, 211, 0.99800, 0.00008, 266.2, 'homogenised');
INSERT INTO calculations VALUES (8, 3, 111, 213, 0.99864, 0.00032, 330.5, NULL);
INSERT INTO calculations VALUES (8, 4, 110, 210, 0.99719, 0.00030, 184.9, 'homogenised');
INSERT INTO calculations VALUES (9, 1, 111, 211, 1.00077, 0.00036, -139.7, 'detailed model');
INSERT INTO calculations VALUES (9, 2, 121, 212, 1.00605, 0.00098, 387.2, NULL);
INSERT INTO calculations VALUES (10, 1, 121, 212, 1.01252, 0.00172, 1169.0, 'simplified model');
INSERT INTO calculations VALUES (10, 2, 110, 211, 0.99735, 0.00019, -346.7, 'detailed model');
INSERT INTO calculations VALUES (10, 3, 112, 213, 0.99048, 0.00012, -1033.2, NULL);
INSERT INTO calculations VALUES (11, 1, 112, 213, 1.01054, 0.00020, 704.6, 'reference model');
INSERT INTO calculations VALUES (11, 2, 110, 210, 1.00409, 0.00018, 61.8, 'homogenised');
INSERT INTO calculations VALUES (11, 3, 121, 212, 1.00402, 0.00197, 54.8, NULL);
INSERT INTO calculations VALUES (11, 4, 111, 211, 1.00336, NULL, -11.0, 'reference model');
INSERT INTO calculations VALUES (12, 1, 110, 211, 1.00045, 0.00011, -119.8, 'simplified model');
INSERT INTO calculations VALUES (12, 2, 111, 211, 1.01028, 0.00034, 861.6, NULL);
INSERT INTO calculations VALUES (13, 1, 112, 212, 0.99636, 0.00022, -268.3, 'homogenised');
INSERT INTO calculations VALUES (13, 2, 111, 213, 0.99994, 0.00008, 90.1, 'reference model');
INSERT INTO calculations VALUES (13, 3, 110, 211, 0.99982, 0.00036, 78.1, NULL);
INSERT INTO calculations VALUES (14, 1, 112, 212, 1.00346, 0.00033, -41.8, 'reference model');
INSERT INTO calculations VALUES (14, 2, 110, 210, 1.00166, 0.00014, -221.1, 'reference model');
INSERT INTO calculations VALUES (14, 3, 112, 213, 1.00410, 0.00021, 21.9, NULL);
INSERT INTO calculations VALUES (14, 4, 120, 210, 1.00117, 0.00188, -270.0, 'homogenised');
INSERT INTO calculations VALUES (16, 1, 111, 211, 1.00059, 0.00030, 429.6, 'reference model');
INSERT INTO calculations VALUES (16, 2, 110, 210, 0.99936, 0.00011, 306.1, NULL);
INSERT INTO calculations VALUES (16, 3, 112, 212, 0.99771, 0.00038, 140.5, 'homogenised');
INSERT INTO calculations VALUES (17, 1, 111, 213, 1.00140, 0.00033, 51.0, 'homogenised');
INSERT INTO calculations VALUES (17, 2, 111, 211, 0.99808, 0.00006, -280.8, NULL);
INSERT INTO calculations VALUES (17, 3, 121, 212, 1.00761, 0.00196, 671.4, 'detailed model');
INSERT INTO calculations VALUES (17, 4, 112, 212, 1.00344, 0.00014, 254.8, 'detailed model');
INSERT INTO calculations VALUES (18, 1, 110, 211, 0.99771, NULL, 178.7, NULL);
INSERT INTO calculations VALUES (18, 2, 112, 213, 0.99407, 0.00034, -186.8, 'detailed model');
INSERT INTO calculations VALUES (19, 1, 112, 212, 1.00369, 0.00034, 564.1, 'simplified model');
INSERT INTO calculations VALUES (19, 2, 112, 213, 0.99965, 0.00019, 159.3, NULL);
INSERT INTO calculations VALUES (19, 3, 110, 211, 0.99729, 0.00010, -77.1, 'reference model');
INSERT INTO calculations VALUES (20, 1, 112, 212, 0.99831, 0.00008, 309.5, 'detailed model');
INSERT INTO calculations VALUES (20, 2, 111, 213, 1.00130, 0.00015, 609.9, NULL);
INSERT INTO calculations VALUES (20, 3, 110, 211, 0.99092, 0.00013, -433.1, 'homogenised');
INSERT INTO calculations VALUES (20, 4, 110, 210, 0.99768, 0.00014, 246.2, 'reference model');
INSERT INTO calculations VALUES (21, 1, 112, 212, 0.99882, 0.00039, 272.1, NULL);
INSERT INTO calculations VALUES (21, 2, 111, 211, 1.00105, 0.00014, 495.9, 'homogenised');
INSERT INTO calculations VALUES (22, 1, 111, 213, 1.00045, 0.00005, 114.1, 'detailed model');
INSERT INTO calculations VALUES (22, 2, 111, 211, 1.00210, 0.00028, 279.2, NULL);
INSERT INTO calculations VALUES (22, 3, 110, 211, 1.00094, 0.00014, 163.1, 'reference model');
INSERT INTO calculations VALUES (23, 1, 110, 211, 0.99674, 0.00006, -94.2, 'homogenised');
INSERT INTO calculations VALUES (23, 2, 111, 211, 0.99837, 0.00027, 69.2, NULL);
INSERT INTO calculations VALUES (23, 3, 110, 210, 1.00633, 0.00035, 867.0, 'simplified model');
INSERT INTO calculations VALUES (23, 4, 121, 212, 1.00476, NULL, 709.6, 'detailed model');
INSERT INTO calculations VALUES (24, 1, 112, 213, 1.00405, 0.00030, 426.1, NULL);
INSERT INTO calculations VALUES (24, 2, 121, 212, 1.00157, 0.00139, 178.0, 'reference model');
INSERT INTO calculations VALUES (25, 1, 120, 210, 1.00320, 0.00119, 83.8, 'reference model');
INSERT INTO calculations VALUES (25, 2, 112, 213, 1.00233, 0.00034, -3.0, NULL);
INSERT INTO calculations VALUES (25, 3, 121, 212, 0.99705, 0.00146, -529.7, 'simplified model');
INSERT INTO calculations VALUES (26, 1, 110, 211, 0.99499, 0.00027, -426.3, 'reference model');
INSERT INTO calculations VALUES (26, 2, 110, 210, 0.99612, 0.00007, -313.2, NULL);
INSERT INTO calculations VALUES (26, 3, 120, 210, 1.00232, 0.00033, 307.2, 'simplified model');
INSERT INTO calculations VALUES (26, 4, 121, 212, 1.00092, 0.00166, 167.1, 'reference model');
INSERT INTO calculations VALUES (27, 1, 110, 211, 0.99574, 0.00031, 2.0, NULL);
INSERT INTO calculations VALUES (27, 2, 112, 213, 0.99769, 0.00014, 197.8, 'simplified model');
INSERT INTO calculations VALUES (28, 1, 111, 213, 1.00289, 0.00039, 357.2, 'detailed model');
INSERT INTO calculations VALUES (28, 2, 112, 213, 1.00222, 0.00037, 290.2, NULL);
INSERT INTO calculations VALUES (28, 3, 120, 210, 0.99800, 0.00079, -132.1, 'reference model');
INSERT INTO calculations VALUES (29, 1, 111, 213, 1.00214, 0.00029, -85.7, 'simplified model');
INSERT INTO calculations VALUES (29, 2, 110, 210, 1.00807, 0.00005, 505.5, NULL);
INSERT INTO calculations VALUES (29, 3, 112, 212, 1.00795, NULL, 493.5, 'simplified model');
INSERT INTO calculations VALUES (29, 4, 110, 211, 1.00418, 0.00029, 117.6, 'homogenised');
-- Further calculations of a case by the same code and library (another model), averaged together in the C/E plots
INSERT INTO calculations VALUES (1, 4, 112, 213, 0.99900, 0.00060, 71.1, 'detailed model');
INSERT INTO calculations VALUES (9, 3, 121, 212, 0.99170, 0.00240, -1044.7, 'homogenised');
INSERT INTO calculations VALUES (10, 4, 121, 212, 1.10690, 0.00410, 10599.3, 'coarse mesh');
INSERT INTO calculations VALUES (12, 3, 111, 211, 1.00112, 0.00008, -52.9, 'reference model');
INSERT INTO calculations VALUES (19, 4, 110, 211, 1.00540, 0.00045, 735.4, 'homogenised');
INSERT INTO calculations VALUES (26, 5, 121, 212, 0.91480, 0.00350, -8451.3, 'coarse mesh');
